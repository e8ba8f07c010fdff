package com.quavaren.customitems.definition;

/**
 * Reports an invalid custom item definition, optionally with its underlying cause.
 */
public final class CustomItemValidationException extends IllegalArgumentException{
  /**
   * Extends IllegalArgumentException, so handlers for that exception also catch definition
   * validation failures.
   */
  public CustomItemValidationException(String message){
    super(message);
  }

  public CustomItemValidationException(String message,Throwable cause){
    super(message,cause);
  }
}
