/*
 * Declares an empty interface; implementing it brings in no constants or methods.
 */
package com.galmeren.eas.tabco.ui.activity;

public interface ProgressConstants {

}
