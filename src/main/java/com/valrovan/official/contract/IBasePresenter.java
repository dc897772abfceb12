/*
 * Marker for every contract's presenter; it declares no methods.
 */
package com.valrovan.official.contract;

public interface IBasePresenter {
}
