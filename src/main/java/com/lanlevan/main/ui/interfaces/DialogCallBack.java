/*
 * Two hooks, one per dialog button; MineFragment implements both for its login prompt.
 */
package com.lanlevan.main.ui.interfaces;

public  interface DialogCallBack {
    void clickPoisitiveBtn();
    void clickNegativBtn();
}
