/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.rennoza.serviceclasses;

public class DateTimeOffset {
}
