package com.lorrevex.aisteps.enums;

/**
 * Sort order sent as the "order_by" query value.
 */
public enum Sorting {
    DESC
}
