package ilib.server.persistence.entity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class ScreeningDatabase {

	@Column(nullable = false)
	private String absolutePath;

	@Column(nullable = false, unique = true)
	private String hash;

	@Id
	@GeneratedValue
	@Column(name = "DATABASE_ID", unique = true, nullable = false)
	private Long id;

	private int libSize;

	private String name;

	@OneToMany(fetch = FetchType.LAZY, mappedBy = "pk.database", cascade = CascadeType.ALL)
	private List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages;

	public ScreeningDatabase() {
	}

	public ScreeningDatabase(String absolutePath, String flag,
			String hash, String name, int libSize) {
		super();
		this.absolutePath = absolutePath;
		this.hash = hash;
		this.name = name;
		this.libSize = libSize;
	}

	public void addScreeningDatabaseUsage(
			ScreeningJobDatabaseUsage screeningJobDatabaseUsage) {
		if (screeningJobDatabaseUsages == null) {
			screeningJobDatabaseUsages = new ArrayList<ScreeningJobDatabaseUsage>();
		}

		screeningJobDatabaseUsages.add(screeningJobDatabaseUsage);
	}

	/**
	 * @return the absolutePath
	 */
	public String getAbsolutePath() {
		return absolutePath;
	}

	/**
	 * @return the hash
	 */
	public String getHash() {
		return hash;
	}

	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return the libSize
	 */
	public int getLibSize() {
		return libSize;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the screeningJobDatabaseUsages
	 */
	public List<ScreeningJobDatabaseUsage> getScreeningJobDatabaseUsages() {
		return screeningJobDatabaseUsages;
	}

	/**
	 * @param absolutePath
	 *            the absolutePath to set
	 */
	public void setAbsolutePath(String absolutePath) {
		this.absolutePath = absolutePath;
	}

	/**
	 * @param hash
	 *            the hash to set
	 */
	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param libSize
	 *            the libSize to set
	 */
	public void setLibSize(int libSize) {
		this.libSize = libSize;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param screeningJobDatabaseUsages
	 *            the screeningJobDatabaseUsages to set
	 */
	public void setScreeningJobDatabaseUsages(
			List<ScreeningJobDatabaseUsage> screeningJobDatabaseUsages) {
		this.screeningJobDatabaseUsages = screeningJobDatabaseUsages;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ScreeningDatabase [absolutePath=" + absolutePath + ", hash="
				+ hash + ", id=" + id + ", name=" + name + "]";
	}

}
