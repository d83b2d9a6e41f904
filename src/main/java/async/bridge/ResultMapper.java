/*
 * Shares one stateless transform that casts each input to ResultValue and returns whatever
 * ResultHandler.access$900 gives for it.
 */
package async.bridge;

import tasks.ResultTransform;

import results.ResultValue;

final class ResultMapper implements ResultTransform {

  private static final ResultMapper INSTANCE = new ResultMapper();

  static ResultTransform getInstance() {
    return INSTANCE;
  }

  @Override
  public Object apply(Object result) {
    // An input that is not a ResultValue makes this cast throw ClassCastException.
    return ResultHandler.access$900((ResultValue) result);
  }

  private ResultMapper() {}
}
