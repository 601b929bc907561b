// Stand-in for the maker's framework class com.garbenor.core.RecordViewHelper, written from the app's calls.
// The app only declares fields of this type and never uses them, so it has no members.
package com.garbenor.core;

public class RecordViewHelper {
}
