/*
 * Has no abstract method, so it is written as an anonymous class that overrides only the answers
 * it needs.
 */
package com.bravalix.marble.jungle.dialog;

/**
 * The answer to PlatformBridge.showConfirmDialog: the platform calls onYes or onNo once, after the
 * player picks a button (a dismissed dialog counts as no). Both do nothing unless overridden.
 */
public interface ConfirmDialog
{
	default void onYes()
	{
	}

	default void onNo()
	{
	}
}
