/*
 * Abstract type that adds no members of its own to Wrapper.
 */
package app.base;

import app.wrappers.Wrapper;

public abstract class BaseWrapper extends Wrapper {}
