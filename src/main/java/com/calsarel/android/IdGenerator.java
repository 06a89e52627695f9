/*
 * Hands out unique ints, starting at 1, from one shared atomic counter.
 */
package com.calsarel.android;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
  private static final AtomicInteger counter = new AtomicInteger(0);

  public static int nextId() {
    return counter.incrementAndGet();
  }
}
