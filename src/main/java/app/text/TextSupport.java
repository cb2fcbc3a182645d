/*
 * Declares an empty class that only inherits from CoroutineUtils.
 */
package app.text;

import coroutines.CoroutineUtils;

public class TextSupport extends CoroutineUtils {

}
