package com.prirara.sortfilter;

import com.prirara.launchpad.constants.LaunchPadConstants;
import com.prirara.launchpad.database.BookData;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Sorts LaunchPadConstants.viewIds in place; every comparator resolves ids through
 * LaunchPadConstants.dataDict.
 */
public class SortingUtils
{

	public static final int SORT_BY_TITLE = 1;
	public static final int SORT_BY_LEXICAL_LEVEL = 2;
	public static final int SORT_BY_RECENT = 3;
	public static final int SORT_BY_PRODUCT_ORDER = 4;

	private static int compareNullsLast(Object a, Object b)
	{
		return (a == null ? 1 : 0) - (b == null ? 1 : 0);
	}

	private static final Comparator<String> COMPARATOR_TITLE = new Comparator<String>()
	{
		@Override
		public int compare(String id1, String id2)
		{
			BookData book1 = null, book2 = null;
			book1 = LaunchPadConstants.dataDict.get(id1);
			book2 = LaunchPadConstants.dataDict.get(id2);
			// An id with no BookData sorts after ids that have data.
			if (book1 == null || book2 == null)
			{
				return compareNullsLast(book1, book2);
			}

			try
			{
				// Titles compare case-insensitively; a null title sorts last.
				if (book1.bookName == null || book2.bookName == null)
				{
					return compareNullsLast(book1.bookName, book2.bookName);
				}
				return book1.bookName.toLowerCase().compareTo(
						book2.bookName.toLowerCase());
			}
			catch (NullPointerException e)
			{
				return 0;
			}

		}
	};

	private static final Comparator<String> COMPARATOR_RECENT = new Comparator<String>()
	{
		@Override
		public int compare(String id1, String id2)
		{
			BookData BD1 = LaunchPadConstants.dataDict.get(id1);
			BookData BD2 = LaunchPadConstants.dataDict.get(id2);
			Date date1 = BD1.lastModified;
			Date date2 = BD2.lastModified;

			if (date1 != null && date2 != null)
			{
				// Negated so the newest date comes first; a null date sorts last.
				return date1.compareTo(date2) * (-1);
			}
			else
			{
				return compareNullsLast(date1, date2);
			}
		}
	};

	private static final Comparator<String> COMPARATOR_LEXICAL_LEVEL = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs)
		{
			BookData book1 = null;
			BookData book2 = null;
			book1 = LaunchPadConstants.dataDict.get(lhs);
			book2 = LaunchPadConstants.dataDict.get(rhs);
			String lex1 = book1.readingLevel == null ? null : book1.readingLevel.trim();
			String lex2 = book2.readingLevel == null ? null : book2.readingLevel.trim();
			int lexicalLevel1 = 0, lexicalLevel2 = 0;

			// sort as per lexicalLevel
			if (lex1 == null ||
					lex1.equalsIgnoreCase("BR") ||
					lex1.equalsIgnoreCase(""))
			{
				// A level of "BR" or empty counts as 0.
				lexicalLevel1 = 0;
			}
			else
			{
				// All non-digits are stripped before parsing, e.g. "550L" becomes 550. A level
				// with no digits leaves "", parseInt throws, and sortBooks catches it.
				lexicalLevel1 = Integer.parseInt(lex1
						.replaceAll("[\\D]", ""));
			}
			if (lex2 == null ||
					lex2.equalsIgnoreCase("BR") ||
					lex2.equalsIgnoreCase(""))
			{
				lexicalLevel2 = 0;
			}
			else
			{
				lexicalLevel2 = Integer.parseInt(lex2
						.replaceAll("[\\D]", ""));
			}

			// sorting for lexical level
			if (lexicalLevel1 > lexicalLevel2)
			{
				return 1;
			}
			else if (lexicalLevel1 < lexicalLevel2)
			{
				return -1;
			}
			else
			{ // sorting for Titles
				// Equal levels fall back to case-insensitive title order.
				int result = book1.bookName.toLowerCase().compareTo(
						book2.bookName.toLowerCase());
				return result;
			}

		}
	};

	private static final Comparator<String> COMPARATOR_PRODUCT_ORDER_SORT = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs)
		{
			BookData book1 = null, book2 = null;

			book1 = LaunchPadConstants.dataDict.get(lhs);
			book2 = LaunchPadConstants.dataDict.get(rhs);
			int order1 = book1.productOrder;
			int order2 = book2.productOrder;

			// Lower productOrder first; equal orders fall back to title.
			if (order1 > order2)
				return 1;
			if (order1 < order2)
			{
				return -1;
			}
			else
			{
				// sorting for Titles
				int result = book1.bookName.toLowerCase().compareTo(
						book2.bookName.toLowerCase());
				return result;
			}

		}
	};
	private static final Comparator<String> COMPARATOR_STRING = new Comparator<String>() {

		@Override
		public int compare(String id1, String id2)
		{
			return id1.toLowerCase().compareTo(id2.toLowerCase());

		}
	};

	/**
	 * This method sorts the books in LaunchPadConstants.viewIds based on the
	 * sortingCriteria provided.<br>
	 * <br>
	 * 
	 * @param sortingCriteria
	 *            Criteria through which the materialIds will be sorted<br>
	 * <br>
	 *            <b>Note :</b> <br>
	 *            SortingUtils.SORT_BY_TITLE = 1 <br>
	 *            SortingUtils.SORT_BY_LEXICAL_LEVEL = 2<br>
	 *            SortingUtils.SORT_BY_RECENT = 3<br>
	 *            SortingUtils.SORT_BY_PRODUCT_ORDER = 4<br>
	 */
	public static void sortBooks(int sortingCriteria)
	{

		// Any exception, including the one for an unknown criterion, is only printed; the caller
		// gets no signal.
		try
		{
			switch (sortingCriteria)
			{
				case SORT_BY_TITLE:
					// sorting the result list based on the titles in ascending
					// order
					System.out.println("<<<--->>> SORT_BY_TITLE");
					Collections.sort(LaunchPadConstants.viewIds,
							COMPARATOR_TITLE);
					break;

				case SORT_BY_LEXICAL_LEVEL:

					// sorting the result list based on the readinglevel in
					// ascending order
					System.out.println("<<<--->>> SORT_BY_LEXICAL_LEVEL");
					// Collections.sort is stable, so this first pass by id keeps ids of equal
					// level and title in id order after the second pass.
					Collections.sort(LaunchPadConstants.viewIds,
							COMPARATOR_STRING);
					Collections.sort(LaunchPadConstants.viewIds,
							COMPARATOR_LEXICAL_LEVEL);
					break;

				case SORT_BY_RECENT:

					// sorting the result list by last modified date, most
					// recent first
					System.out.println("<<<--->>> SORT_BY_RECENT");
					Collections.sort(LaunchPadConstants.viewIds,
							COMPARATOR_RECENT);
					break;
				case SORT_BY_PRODUCT_ORDER:
					System.out.println("<<<--->>> SORT_BY_PRODUCT_ORDER");
					Collections.sort(LaunchPadConstants.viewIds,
							COMPARATOR_PRODUCT_ORDER_SORT);
					break;

				default:
					throw new IllegalArgumentException(
							"Illegal sorting criteria");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
