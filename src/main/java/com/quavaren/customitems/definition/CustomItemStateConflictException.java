package com.quavaren.customitems.definition;

/**
 * Reports that an operation conflicts with the registry's current state.
 */
public final class CustomItemStateConflictException extends RuntimeException{
  /**
   * Raised for stale expected versions, unknown or duplicate IDs, and registry changes detected
   * mid-operation.
   */
  public CustomItemStateConflictException(String message){
    super(message);
  }
}
