/*
 * Converts SAS expressions between their stored token form and their written form.
 * detokenizeString looks up each token's Id among the columns the transformation can refer to and
 * writes that column's SAS name. tokenizeString scans the expression one character at a time,
 * skipping literals, numbers, macro references and function or member names, and replaces matching
 * column names with tokens. It records those columns in the owner's SubstitutionVariables, which
 * referableColumns searches first when the text is later detokenized.
 */
package com.ralnoro.workspace;

import com.ralnoro.codegen.CodegenException;
import com.ralnoro.metadata.AbstractTransformation;
import com.ralnoro.metadata.AssociationList;
import com.ralnoro.metadata.ClassifierMap;
import com.ralnoro.metadata.Column;
import com.ralnoro.metadata.DataTable;
import com.ralnoro.metadata.FeatureMap;
import com.ralnoro.metadata.MdException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Token form: a stored expression refers to a column as #{<column Id>}, e.g. #{A0000001.B0000003}.
public class ExpressionParser
{
	/**
	 * Group 1 captures everything up to the first closing brace, so an Id cannot itself contain
	 * '}'.
	 */
	private static final Pattern TOKEN = Pattern.compile("#\\{([^}]*)\\}");

	// Replaces each token by the column's SAS name (a name literal when quoting); the column is one
	// of the transformation's SubstitutionVariables, FeatureSources or source tables' columns.
	public static String detokenizeString(String text, AbstractTransformation transformation, boolean quoting) throws MdException
	{
		// Null text gives the empty string rather than null.
		if (text == null)
		{
			return "";
		}
		List columns = null;
		StringBuffer sb = new StringBuffer();
		Matcher m = TOKEN.matcher(text);
		while (m.find())
		{
			// The column list is built at most once, and only when a token is present, so text
			// without tokens never reads the metadata.
			if (columns == null)
			{
				columns = referableColumns(transformation);
			}
			Column column = null;
			// The first column whose Id equals the token wins; SubstitutionVariables come before
			// feature sources and source-table columns.
			for (int i = 0; i < columns.size() && column == null; i++)
			{
				Column c = (Column)columns.get(i);
				if (m.group(1).equals(c.getFQID()))
				{
					column = c;
				}
			}
			if (column == null)
			{
				// An Id with no referable column stops generation instead of leaving the token in
				// the code.
				throw new CodegenException("The expression of " + transformation.getName() + " refers to an unknown column: " + m.group(1));
			}
			String name = column.getSASColumnName();
			// quoteReplacement keeps a '$' or '\' in the name from being read as a group reference
			// by appendReplacement.
			m.appendReplacement(sb, Matcher.quoteReplacement(quoting ? DBMSNamesUtil.getQuotedString(name, false) : name));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// Replaces the names of the given columns in the expression by their tokens (not inside string
	// literals, nor names followed by '.' or '(' or after '&'/'%'); tokenizeQuotes also replaces name
	// literals ('name'n), whose quotes inside are doubled when escapeQuotes. The columns replaced
	// are added to the owner's SubstitutionVariables.
	public static String tokenizeString(String expression, AssociationList columns, AbstractTransformation owner, boolean tokenizeQuotes, boolean escapeQuotes) throws MdException
	{
		StringBuffer sb = new StringBuffer();
		List used = new ArrayList();
		int n = expression.length();
		int i = 0;
		while (i < n)
		{
			char c = expression.charAt(i);
			// A quoted literal is copied unchanged unless tokenizeQuotes is set and it is a name
			// literal naming a column.
			if (c == '\'' || c == '"')
			{
				int end = i + 1;
				// Scans to the closing quote, stepping over a doubled quote two characters at a
				// time: in 'it''s' end goes 1, 2, 3, then 5, 6, and stops at the final quote at 6.
				while (end < n && (expression.charAt(end) != c || (end + 1 < n && expression.charAt(end + 1) == c)))
				{
					end += expression.charAt(end) == c ? 2 : 1;
				}
				// end now points just past the closing quote; an unterminated literal runs to the
				// end of the expression.
				end = Math.min(end + 1, n);
				Column column = null;
				// A name literal is the literal followed directly by n or N that does not start a
				// longer word, so 'x'name is not one.
				if (tokenizeQuotes && end < n && Character.toLowerCase(expression.charAt(end)) == 'n'
					&& (end + 1 >= n || !isNameChar(expression.charAt(end + 1))))
				{
					// inside excludes both quotes: 'my col'n gives my col.
					String inside = expression.substring(i + 1, end - 1);
					// With escapeQuotes a doubled quote inside is reduced to one before the
					// lookup, so 'a''b'n matches the column named a'b.
					column = findColumn(columns, escapeQuotes ? inside.replace("" + c + c, "" + c) : inside);
				}
				if (column != null)
				{
					sb.append(token(column, used));
					// Skips the trailing n as well as the literal.
					i = end + 1;
				}
				else
				{
					// the literal and its suffix (e.g. 'x'n, '01jan2000'd)
					while (end < n && isNameChar(expression.charAt(end)))
					{
						end++;
					}
					sb.append(expression, i, end);
					i = end;
				}
			}
			else if (Character.isLetter(c) || c == '_')
			{
				int end = i;
				while (end < n && isNameChar(expression.charAt(end)))
				{
					end++;
				}
				String word = expression.substring(i, end);
				// A word after & or % is a macro reference, and a word followed by '.' or '('
				// (blanks ignored) is a qualifier or function call; neither is looked up. Example:
				// with column amount of Id A.B, "amount * 2 + sum(amount)" becomes "#{A.B} * 2 +
				// sum(#{A.B})".
				char before = i > 0 ? expression.charAt(i - 1) : ' ';
				String after = expression.substring(end).trim();
				boolean plain = before != '&' && before != '%' && !after.startsWith(".") && !after.startsWith("(");
				Column column = plain ? findColumn(columns, word) : null;
				sb.append(column != null ? token(column, used) : word);
				i = end;
			}
			else if (Character.isDigit(c))
			{
				int end = i;
				// A number takes its letters, digits and dots with it, so 1e5 or 10x is copied
				// whole and never matched as a column name.
				while (end < n && (isNameChar(expression.charAt(end)) || expression.charAt(end) == '.'))
				{
					end++;
				}
				sb.append(expression, i, end);
				i = end;
			}
			else
			{
				sb.append(c);
				i++;
			}
		}
		// Each column used is added to the owner's SubstitutionVariables once, without duplicating
		// entries already there.
		if (owner != null && used.size() > 0)
		{
			AssociationList variables = owner.getSubstitutionVariables();
			for (int k = 0; k < used.size(); k++)
			{
				if (!variables.contains(used.get(k)))
				{
					variables.add(used.get(k));
				}
			}
		}
		return sb.toString();
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_';
	}

	private static String token(Column column, List used)
	{
		// used keeps each column once, in order of first use.
		if (!used.contains(column))
		{
			used.add(column);
		}
		return "#{" + column.getFQID() + "}";
	}

	private static Column findColumn(List columns, String name)
	{
		// A null list finds nothing; the match ignores case, as SAS names do, and the first match
		// is returned.
		for (int i = 0; columns != null && i < columns.size(); i++)
		{
			Column c = (Column)columns.get(i);
			if (name.equalsIgnoreCase(c.getSASColumnName()))
			{
				return c;
			}
		}
		return null;
	}

	private static List referableColumns(AbstractTransformation transformation) throws MdException
	{
		List columns = new ArrayList();
		columns.addAll(transformation.getSubstitutionVariables());
		// Both type checks run independently, so a transformation that is both a FeatureMap and a
		// ClassifierMap contributes both sets.
		if (transformation instanceof FeatureMap)
		{
			columns.addAll(((FeatureMap)transformation).getFeatureSources());
		}
		if (transformation instanceof ClassifierMap)
		{
			AssociationList sources = ((ClassifierMap)transformation).getClassifierSources();
			for (int i = 0; i < sources.size(); i++)
			{
				// Only sources that are DataTables contribute columns; other classifier sources
				// are skipped.
				if (sources.get(i) instanceof DataTable)
				{
					columns.addAll(((DataTable)sources.get(i)).getColumns());
				}
			}
		}
		return columns;
	}
}
