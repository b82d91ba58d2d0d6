/*
 * Name and count pair. compareTo orders by a locale-aware collator on the name alone, while equals
 * and hashCode use both name and count, so two items with the same name but different counts
 * compare as 0 yet are unequal.
 */
package unnamed;

import java.text.Collator;
import java.util.Locale;

public final class NamedCount implements Comparable {
	@Override
	public final int compareTo(Object another) {
		NamedCount nc = (NamedCount) another;
		return collator.compare(name, nc.name);
	}

	public final String name;
	public final int count;

	public NamedCount(String name, int uses) {
		// Runs after the field initializer, so collator already exists; TERTIARY makes case and
		// accent differences count.
		collator.setStrength(Collator.TERTIARY);
		this.name = name;
		count = uses;
	}

	private final Collator collator = Collator.getInstance(Locale.getDefault());

	@Override
	public final boolean equals(Object o) {
		boolean c = true;
		boolean b;
		if (this == o) {
			b = c;
		} else {
			if (o == null || getClass() != o.getClass()) {
				b = false;
			} else {
				NamedCount nc = (NamedCount) o;
				if (count != nc.count) {
					c = false;
				} else {
					if (name != null ? !name.equals(nc.name) : nc.name != null) {
						c = false;
					}
				}
				b = c;
			}
		}
		return b;
	}

	public final int hashCode() {
		int result = name != null ? name.hashCode() : 0;
		return (result * 31) + count;
	}

	public final String toString() {
		// Example: name "tea", count 3 gives "tea +3".
		return this.name + " +" + this.count;
	}
}
