/*
 * Empty class with no fields or methods, so it adds no behavior.
 */
package com.heyzap;

public class HeyzapAdsMgr {
}
