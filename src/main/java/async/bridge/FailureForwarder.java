/*
 * Holds one pending call and one result listener and, when a failure is reported, passes both
 * together with the exception to ResultHandler.access$700.
 */
package async.bridge;

import requests.PendingCall;

import tasks.FailureListener;

import listeners.ResultListener;

final class FailureForwarder implements FailureListener {

  private final PendingCall request;
  private final ResultListener callback;

  private FailureForwarder(PendingCall request, ResultListener callback) {
    this.request = request;
    this.callback = callback;
  }

  /**
   * The constructor is private, so this factory is the only way to build a forwarder; each call
   * returns a new instance bound to its two arguments.
   */
  static FailureListener create(PendingCall request, ResultListener callback) {
    return new FailureForwarder(request, callback);
  }

  @Override
  public void onFailure(Exception e) {
    ResultHandler.access$700(request, callback, e);
  }
}
