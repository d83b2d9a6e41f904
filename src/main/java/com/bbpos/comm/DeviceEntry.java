/*
 * Holds a device's address, model, name, pairing flag and service list, and orders entries by
 * name, ignoring case.
 */
package com.bbpos.comm;

import java.util.List;

final class DeviceEntry
implements Comparable
{
  public String address;
  public String model;
  public String name;
  public boolean paired;
  public List services;

  @Override
  public final int compareTo(Object other)
  {
    return this.name.compareToIgnoreCase(((DeviceEntry)other).name);
  }
}
