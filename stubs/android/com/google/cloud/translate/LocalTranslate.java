/*
 * Stand-in for the Google Cloud Translation online service (there is none here), behind the Translate
 * interface. detect tells "ar" by Arabic script, "es" by Spanish letters or common Spanish words, and
 * "en" otherwise. translate goes word by word through a small table of common words between English,
 * Spanish and Arabic; unknown words, digits, spaces and punctuation stay as they are.
 */
package com.google.cloud.translate;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LocalTranslate implements Translate {

    private static final List<String> LANGUAGES = Arrays.asList("en", "es", "ar");

    /** One word a row, in the order of LANGUAGES; null where a language has no single word for it. */
    private static final String[][] WORDS = {
            {"hello", "hola", "مرحبا"},
            {"hi", "hola", "أهلا"},
            {"goodbye", "adiós", "وداعا"},
            {"thanks", "gracias", "شكرا"},
            {"yes", "sí", "نعم"},
            {"no", "no", "لا"},
            {"price", "precio", "سعر"},
            {"item", "artículo", "غرض"},
            {"car", "coche", "سيارة"},
            {"phone", "teléfono", "هاتف"},
            {"house", "casa", "بيت"},
            {"good", "bueno", "جيد"},
            {"bad", "malo", "سيئ"},
            {"new", "nuevo", "جديد"},
            {"used", "usado", "مستعمل"},
            {"cheap", "barato", "رخيص"},
            {"expensive", "caro", "غالي"},
            {"buy", "comprar", "شراء"},
            {"sell", "vender", "بيع"},
            {"sold", "vendido", "مباع"},
            {"free", "gratis", "مجاني"},
            {"today", "hoy", "اليوم"},
            {"tomorrow", "mañana", "غدا"},
            {"now", "ahora", "الآن"},
            {"where", "dónde", "أين"},
            {"when", "cuándo", "متى"},
            {"what", "qué", "ماذا"},
            {"how", "cómo", "كيف"},
            {"I", "yo", "أنا"},
            {"you", "tú", "أنت"},
            {"we", "nosotros", "نحن"},
            {"want", "quiero", "أريد"},
            {"have", "tengo", "لدي"},
            {"friend", "amigo", "صديق"},
            {"money", "dinero", "مال"},
            {"and", "y", "و"},
            {"with", "con", "مع"},
            {"very", "muy", "جدا"},
            {"here", "aquí", "هنا"},
            {"there", "allí", "هناك"},
            {"day", "día", "يوم"},
            {"night", "noche", "ليلة"},
            {"ok", "vale", "حسنا"},
            {"available", "disponible", "متوفر"},
            {"location", "ubicación", "موقع"},
            {"photo", "foto", "صورة"},
            {"message", "mensaje", "رسالة"},
            {"sorry", "perdón", "آسف"},
            {"the", "el", null},
            {"the", "la", null},
            {"is", "es", null},
            {"is", "está", null},
    };

    /** Common Spanish words that tell a Spanish text even without accented letters. */
    private static final Set<String> SPANISH_WORDS = new HashSet<>(Arrays.asList(
            "hola", "gracias", "el", "la", "los", "las", "por", "favor", "está", "esta", "cuánto", "cuanto",
            "precio", "sí", "qué", "que", "es", "un", "una", "de", "del", "con", "para", "muy", "bueno",
            "buenos", "buenas", "días", "dias", "tengo", "quiero", "dónde", "donde", "cómo", "como",
            "vendido", "barato", "hoy", "mañana", "aquí", "aqui", "ahora", "adiós", "adios", "nuevo",
            "usado", "dinero", "amigo", "coche", "casa", "gratis", "vale", "noche", "foto", "mensaje"));

    private static final String SPANISH_LETTERS = "ñáéíóúü¿¡";

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{M}]+");

    /** Word tables keyed "from>to", each keyed by the lower-case source word. */
    private static final Map<String, Map<String, String>> TABLES = new HashMap<>();

    static {
        for (String from : LANGUAGES) {
            for (String to : LANGUAGES) {
                if (from.equals(to)) {
                    continue;
                }
                Map<String, String> table = new HashMap<>();
                int fromIndex = LANGUAGES.indexOf(from);
                int toIndex = LANGUAGES.indexOf(to);
                for (String[] row : WORDS) {
                    String key = row[fromIndex];
                    // The first row for a word wins ("hola" gives "hello", not "hi").
                    if (key != null && row[toIndex] != null && !table.containsKey(lower(key))) {
                        table.put(lower(key), row[toIndex]);
                    }
                }
                TABLES.put(from + ">" + to, table);
            }
        }
    }

    @Override
    public Translation translate(String text, TranslateOption... options) {
        String target = "en";
        if (options != null) {
            for (TranslateOption option : options) {
                if (option != null && option.getTargetLanguage() != null) {
                    target = lower(option.getTargetLanguage());
                }
            }
        }
        String source = detect(text).getLanguage();
        Map<String, String> table = TABLES.get(source + ">" + target);
        if (text == null || table == null) {
            return new Translation(text);
        }

        StringBuilder result = new StringBuilder();
        Matcher matcher = WORD.matcher(text);
        int end = 0;
        while (matcher.find()) {
            result.append(text, end, matcher.start());
            String word = matcher.group();
            String translated = table.get(lower(word));
            if (translated == null && "ar".equals(source) && word.startsWith("ال") && word.length() > 2) {
                // An Arabic word with the article "al-" is looked up without it.
                translated = table.get(word.substring(2));
            }
            if (translated == null) {
                result.append(word);
            } else {
                // A capitalised word (or the first word) keeps its capital in a Latin-script target.
                boolean capital = Character.isUpperCase(word.charAt(0)) && (word.length() > 1 || matcher.start() == 0);
                if (capital && !"ar".equals(target)) {
                    translated = translated.substring(0, 1).toUpperCase(Locale.ROOT) + translated.substring(1);
                }
                result.append(translated);
            }
            end = matcher.end();
        }
        result.append(text.substring(end));
        return new Translation(result.toString());
    }

    @Override
    public Detection detect(String text) {
        if (text == null) {
            return new Detection("en");
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.UnicodeScript.of(codePoint) == Character.UnicodeScript.ARABIC) {
                return new Detection("ar");
            }
            i += Character.charCount(codePoint);
        }
        String lower = lower(text);
        for (int i = 0; i < SPANISH_LETTERS.length(); i++) {
            if (lower.indexOf(SPANISH_LETTERS.charAt(i)) >= 0) {
                return new Detection("es");
            }
        }
        Matcher matcher = WORD.matcher(lower);
        while (matcher.find()) {
            if (SPANISH_WORDS.contains(matcher.group())) {
                return new Detection("es");
            }
        }
        return new Detection("en");
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }
}
