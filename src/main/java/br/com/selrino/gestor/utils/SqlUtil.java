/*
 * String constants for building SQL text by concatenation. Most constants are padded with spaces
 * so that joined pieces stay apart. DOT, OPEN_PARENTHESES and LIKE_PATTERN have no padding, so
 * they join directly to a neighbouring identifier or value.
 */
package br.com.selrino.gestor.utils;

public class SqlUtil {

    public static final String AND = " and ";
    public static final String AS = " as ";
    public static final String ASC = " asc ";
    public static final String BIGGER = " > ";
    public static final String CLOSE_PARENTHESES = ") ";
    public static final String COUNT = " count(*) ";
    public static final String DESC = " desc ";
    public static final String FROM = " from ";
    public static final String GROUP_BY = " group by ";
    public static final String DISTINCT = " distinct";
    public static final String DOT = ".";
    public static final String EQUALS = " = ";
    public static final String IS_NOT_NULL = " IS NOT NULL ";
    public static final String IS_NULL = " IS NULL ";
    public static final String LIKE_PATTERN = "%";
    public static final String MINOR = " < ";
    /**
     * Carries its own empty-string literal, so it is appended straight after a column name with
     * nothing after it.
     */
    public static final String NOT_EMPTY = " != '' ";
    public static final String NOT_EQUALS = " != ";
    public static final String ON = " on ";
    public static final String OPEN_PARENTHESES = "(";
    public static final String OR = " or ";
    public static final String ORDER_BY = " order by ";
    /**
     * Has no trailing space, so OPEN_PARENTHESES can follow directly: SUM + OPEN_PARENTHESES gives
     * " sum(".
     */
    public static final String SUM = " sum";
    public static final String SELECT = " select ";
    public static final String WHERE = " where ";
    public static final String JOIN = " join ";

}
