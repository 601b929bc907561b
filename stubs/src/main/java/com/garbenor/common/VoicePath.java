// Stand-in for the maker's framework interface com.garbenor.common.VoicePath, written from the app's calls.
// Names the voice file VoicePlayer plays; the player tells its listeners which VoicePath it is about.
package com.garbenor.common;

public interface VoicePath {

	String getVoiceFilePath();
}
