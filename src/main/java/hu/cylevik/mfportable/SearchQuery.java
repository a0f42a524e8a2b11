/*
 * Stores the parts of an SQL SELECT (columns, source, fixed condition, grouping, ordering,
 * searched columns and lookup column) and builds two query strings from them. getInternalQuery
 * adds one text-match condition for each search term to the fixed condition. getMatchupQuery
 * selects the rows whose lookup column equals an integer key. Each query is built by joining
 * strings, so every stored part must be a valid SQL fragment.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

public class SearchQuery implements Serializable {
  private static final long serialVersionUID = 1L;

  String code;
  String fields;
  String from;
  String where_fixed;
  String groupby;
  String orderby;
  String srcfield;
  String lookupfield;

  /**
   * The parameter order differs from the field order: the searched columns come before group-by
   * and order-by.
   */
  public SearchQuery(String pCode, String pFields, String pFrom, String pWhereFixed, String pSrcField,
                     String pGroupBy, String pOrderBy, String pLookUpField) {
    fields = pFields;
    from = pFrom;
    where_fixed = pWhereFixed;
    srcfield = pSrcField;
    groupby = pGroupBy;
    orderby = pOrderBy;
    lookupfield = pLookUpField;
    code = pCode;
  }

  /**
   * Terms may start with "&" (and, the default), "|" (or), then "-" (not); with terms "mad" and
   * "|-cat", the first term drops its join word and the second becomes "or (...) not like
   * '%cat%')".
   */
  public String getInternalQuery(List<String> searchterms) {
    String result1 = "SELECT " + this.fields + " FROM " + this.from + " WHERE (" + this.where_fixed + ") AND (";
    boolean first_pass = true;

    String udfield = "";

    // Comma-separated columns are joined with the SQL || operator and lowercased as one string, so
    // "name,varnt" becomes "(LOWER(name||varnt) ".
    for(String s: this.srcfield.split(",")) {
      udfield += "||" + s;
    }
    udfield = udfield.length() > 2 ? "(LOWER(" + udfield.substring(2) : "(LOWER(";
    udfield += ") ";

    for(String a: searchterms) {
      String jointype = "", nottype = "";

      // The prefixes are checked in the order &, |, -, so "-|x" keeps "|" as part of the searched
      // text.
      if(a.startsWith("&")) {
        a = a.substring(1);
      }
      if(a.startsWith("|")) {
        a = a.substring(1);
        jointype = " or";
      } else {
        jointype = " and";
      }
      if(a.startsWith("-")) {
        a = a.substring(1);
        nottype = " not ";
      } else {
        nottype = "";
      }

      // quotes are doubled so the term stays inside the SQL string literal
      a = a.replace("'", "''");

      if(first_pass) {
        result1 += udfield + nottype + " like '%" + a + "%')";
      } else {
        result1 += jointype + udfield + nottype + " like '%" + a + "%')";
      }

      first_pass = false;
    }

    if(first_pass) {
      // no search terms: the term group matches every row
      result1 += "1=1";
    }
    result1 += ")";

    // groupby and orderby must not be null; a value of one character or less is treated as absent.
    if(this.groupby.length() > 1) { result1 += " GROUP BY " + this.groupby; }
    if(this.orderby.length() > 1) { result1 += " ORDER BY " + this.orderby; }

    return result1;
  }

  /**
   * The key is added as a number, so key 42 gives "... AND (lookupfield=42) )", where lookupfield
   * is the stored column name.
   */
  public String getMatchupQuery(int key) {
    return "SELECT " + this.fields + " FROM " + this.from + " WHERE ( (" + this.where_fixed + ") AND (" + this.lookupfield + "=" + Integer.toString(key) + ") )";
  }

  public String getCode() {
    return code;
  }

  public String getFields() {
    return fields;
  }

  public String getFrom() {
    return from;
  }

  public String getGroupby() {
    return groupby;
  }

  public String getLookupfield() {
    return lookupfield;
  }

  public String getOrderby() {
    return orderby;
  }

  public String getSrcfield() {
    return srcfield;
  }

  public String getWhere_fixed() {
    return where_fixed;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setFields(String fields) {
    this.fields = fields;
  }

  public void setFrom(String from) {
    this.from = from;
  }

  public void setGroupby(String groupby) {
    this.groupby = groupby;
  }

  public void setLookupfield(String lookupfield) {
    this.lookupfield = lookupfield;
  }

  public void setOrderby(String orderby) {
    this.orderby = orderby;
  }

  public void setSrcfield(String srcfield) {
    this.srcfield = srcfield;
  }

  public void setWhere_fixed(String where_fixed) {
    this.where_fixed = where_fixed;
  }
}
