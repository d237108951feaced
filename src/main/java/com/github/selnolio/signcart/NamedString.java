/*
 * Pairs a name with a string value; the int and double constructors store the number's decimal
 * text, so getValue always returns a String.
 */
package com.github.selnolio.signcart;

/**
 * Used for dynamic messages
 *
 */
public class NamedString {
  private String name;
  private String val;

  public NamedString(String name, int value) {
    this.name = name;
    val = Integer.toString(value);
  }

  public NamedString(String name, double value) {
    this.name = name;
    val = Double.toString(value);
  }

  public NamedString(String name, String val) {
    this.name = name;
    this.val = val;
  }

  public String getValue() {
    return val;
  }

  public String getName() {
    return name;
  }
}
