/*
 * Defines three distinct integer codes, numbered 0 to 2.
 */
package com.valvadex.application

class Constants {
    /**
     * Members are read as Constants.GECKO, with no instance needed.
     */
    companion object {
        const val SATANG_PRO = 0
        const val GECKO = 1
        const val BITKUB = 2
    }
}
