/*
 * Declares an empty class: it has no fields, methods or constructors of its own.
 */
package com.zallavia.pcbd.domain;

public class Release {
}
