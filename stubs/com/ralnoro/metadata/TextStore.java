// Stand-in for the metadata server's client model: the TextStore metadata type.
package com.ralnoro.metadata;

public interface TextStore extends Text
{
	String getStoredText();
	void setStoredText(String storedText);
}
