/*
 * One listed sura: display name, audio url and reciter name.
 */
package app.models;

public class Sura {
    public String name, url, reciterName;
}
