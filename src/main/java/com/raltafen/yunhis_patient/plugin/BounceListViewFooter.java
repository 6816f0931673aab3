/*
 * Declares an empty class with no fields, constructors or behavior.
 */
package com.raltafen.yunhis_patient.plugin;

public class BounceListViewFooter {
}
