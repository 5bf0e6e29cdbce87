/*
 * Enum of fragment types with one constant, FaceLiveFragment.
 */
package com.tencent.cloud.huiyansdk.ui;

public enum LiveFragmentType {
    FaceLiveFragment
}
