/*
 * Named printer font styles; each constant's description is exactly its own lowercase name, so
 * getDescription returns the same text as name() for every constant.
 */
package br.com.selrino.gestor.enums;

public enum EnumPrinterFontType {
    normal("normal"),
    tipo1("tipo1"),
    tipo2("tipo2"),
    bold1("bold1"),
    bold2("bold2"),
    bold3("bold3"),
    bold4("bold4"),
    boldextra("boldextra"),
    boldmedium("boldmedium"),
    boldlarge("boldlarge"),
    medium("medium"),
    extralarge("extralarge"),
    large("large");

    private String description;

    EnumPrinterFontType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
