package app.keys;

import b2.j_2;

import f1.f_2;

import java.security.MessageDigest;

/**
 * A cache key implementation that wraps an arbitrary object.
 */
public final class ObjectKey implements f_2 {
  private final Object object;

  public ObjectKey(Object object) {
    this.object = j_2.d(object);
  }

  @Override
  public void b(MessageDigest messageDigest) {
    // The digest covers only the wrapped object's toString bytes, so objects that print the same
    // feed identical bytes.
    messageDigest.update(object.toString().getBytes(f_2.a));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      // Equality and hash both defer to the wrapped object.
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
