/*
 * Plain holder for one reciter: server base, name, suras and rewaya.
 */
package app.core.model;

public class Reciter {
    public String server, name, suras, rewaya;
}
