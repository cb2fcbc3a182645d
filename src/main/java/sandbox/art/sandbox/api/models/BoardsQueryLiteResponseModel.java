package sandbox.art.sandbox.api.models;

/**
 * A page of boards found by a search.
 */
public class BoardsQueryLiteResponseModel extends BoardsLiteResponseModel {
}
