package com.lanranex.ecoa10.helper;

/**
 * Chosen by exact constant name through EcoA10Core.setEnvironment. REAL is the default.
 */
public enum EcoA10Environment {
    DEVELOPMENT,
    TEST,
    REAL,
}
