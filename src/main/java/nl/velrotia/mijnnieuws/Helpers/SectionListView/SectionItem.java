package nl.velrotia.mijnnieuws.Helpers.SectionListView;

/**
 * Header row in a section list, showing a label.
 */
public class SectionItem implements Item {

	private final String label;

	public SectionItem(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean isSection() {
		return true;
	}
}
