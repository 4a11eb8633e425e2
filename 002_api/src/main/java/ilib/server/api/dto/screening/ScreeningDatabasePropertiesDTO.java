/*
 * Describes one screening database by its name, hash, flag and library size, as sent in screening
 * requests and read back from sessions and database listings. It offers a no-argument constructor
 * with getters and setters, as bean-style mappers such as Jackson need, plus two convenience
 * constructors.
 */
package ilib.server.api.dto.screening;

public class ScreeningDatabasePropertiesDTO {

	private String flag;
	private String hash;
	/**
	 * The library size stays 0 unless it is set through the four-argument constructor or the
	 * setter.
	 */
	private int libSize;
	private String name;

	public ScreeningDatabasePropertiesDTO() {
	}

	public ScreeningDatabasePropertiesDTO(String name, String hash, String flag) {
		this.name = name;
		this.hash = hash;
		this.flag = flag;
	}

	/**
	 * Delegates the first three fields to the three-argument constructor, then sets the library
	 * size.
	 */
	public ScreeningDatabasePropertiesDTO(String name, String hash, String flag, int libSize) {
		this(name, hash, flag);
		this.libSize = libSize;
	}

	public String getFlag() {
		return flag;
	}

	public String getHash() {
		return hash;
	}

	public int getLibSize() {
		return libSize;
	}

	public String getName() {
		return name;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setLibSize(int libSize) {
		this.libSize = libSize;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "ScreeningDatabasePropertiesDTO [name=" + name + ", hash=" + hash + ", flag=" + flag + ", libSize="
				+ libSize + "]";
	}
}
