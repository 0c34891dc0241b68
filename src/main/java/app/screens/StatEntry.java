/*
 * Plain holder of three strings, code, label and percent, each starting empty.
 */
package app.screens;

public class StatEntry {

    public String code = "";
    public String label = "";
    public String percent = "";

}
