/*
 * Checked exception type with no members of its own.
 */
package com.lanranex.ecoa10.api;

class ApiException extends Exception {
}
