package br.com.selrino.gestor.utils;

import java.text.Normalizer;

/**
 * Text helper for searches and label matching.
 */
public class CharFilter {

    /**
     * Strips accents and any other non-ASCII character, e.g. "São João" becomes "Sao Joao". Case
     * is kept, so callers compare both sides in the same case.
     */
    public static String removeSpecialCharacters(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
    }
}
