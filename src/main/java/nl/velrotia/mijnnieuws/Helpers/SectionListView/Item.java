/*
 * Marks list entries as either section headers or ordinary rows.
 */
package nl.velrotia.mijnnieuws.Helpers.SectionListView;

public interface Item
{

	public boolean isSection();

}
