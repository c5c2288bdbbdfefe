/*
 * Turns an item of type T into its title string.
 */
package com.renlevio.ViewBase;

public interface ListAdapterCallback<T> {

    String getTitleText(T item);
}
