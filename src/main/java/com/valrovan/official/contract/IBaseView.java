/*
 * Base of every contract view: errors reach it as message text.
 */
package com.valrovan.official.contract;

public interface IBaseView {
    void showError(String msg);
}
