/*
 * Four log levels, from DEBUG to ERROR, which Jackson writes by name.
 */
package io.lanvera.flagger;

public enum LogLevel {

    DEBUG, INFO, WARN, ERROR

}
