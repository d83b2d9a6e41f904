/*
 * Lets any non-null object act as a cache key, passing equality and hashing to the wrapped object.
 */
package app.keys;

import com.bumptech.glide.util.Preconditions;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A cache key implementation that wraps an arbitrary object.
 */
public final class ObjectKey implements Key {
  private final Object object;

  public ObjectKey(Object object) {
    // A null object is rejected here, so later methods need no null checks.
    this.object = Preconditions.checkNotNull(object);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // The disk key uses toString bytes, so objects with equal strings share disk entries even when
    // equals differs.
    messageDigest.update(object.toString().getBytes(Key.CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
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
