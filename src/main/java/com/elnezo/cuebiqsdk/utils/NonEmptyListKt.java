/*
 * Flattens a NonEmptyList into a plain list, with the head first and the tail elements following
 * in order.
 */
package com.elnezo.cuebiqsdk.utils;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NonEmptyListKt {
  public static final <T> List<T> toList(NonEmptyList<T> $this$toList) {
    return CollectionsKt.plus(CollectionsKt.listOf($this$toList.getHead()), $this$toList.getTail());
  }
}
