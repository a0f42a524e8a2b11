package hu.cylevik.mfportable;

import java.io.Serializable;

/**
 * One source book entry of a faction (FactionInfo.getSources), shown by its description.
 */
public class SourceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String source_desc;

	public SourceInfo(String source_desc) {
		this.source_desc = source_desc;
	}

	public String getSource_desc() {
		return source_desc;
	}
}
