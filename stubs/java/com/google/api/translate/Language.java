// Stand-in for google-api-translate-java's Language (com.google.api.translate, not served by the
// build's repositories): the language codes AdapterChats sends with soc_getTrans, for the
// languages the app offers. toString() is the code, fromString(code) the language or null.
package com.google.api.translate;

public enum Language {
    ARABIC("ar"), CHINESE_SIMPLIFIED("zh-CN"), CHINESE_TRADITIONAL("zh-TW"), ENGLISH("en"),
    FRENCH("fr"), GERMAN("de"), HINDI("hi"), ITALIAN("it"), JAPANESE("ja"), KOREAN("ko"),
    PORTUGUESE("pt"), SPANISH("es");

    private final String code;

    Language(String code) {
        this.code = code;
    }

    public static Language fromString(String code) {
        for (Language l : values())
            if (l.code.equals(code))
                return l;
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
