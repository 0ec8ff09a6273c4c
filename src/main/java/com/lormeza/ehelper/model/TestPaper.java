/*
 * ORMLite entity for the test_paper table, holding a paper's GID and page count. It also has lazy
 * foreign collections of the GalleyModel, DisplayChoice and TestItem rows that point back to it,
 * the TestItem rows doing so through their test_paper_id column.
 */
package com.lormeza.ehelper.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "test_paper")
public class TestPaper
{
	public final static String CN_GID = "gid";
	public final static String CN_TOTAL_PAGE = "total_page";

	@DatabaseField(generatedId = true)
	private long id;
	
	@DatabaseField(columnName=CN_GID,canBeNull = false)
	private String GID;
	
	@DatabaseField(columnName=CN_TOTAL_PAGE)
	private int totalPage;		
	
	/**
	 * With eager=false, ORMLite queries the child rows when the collection is iterated, not when
	 * the paper is loaded.
	 */
	@ForeignCollectionField(eager=false)
	private Collection<GalleyModel> galleyModels;
	
	@ForeignCollectionField(eager=false)
	private Collection<DisplayChoice> displayChoices;
	
	@ForeignCollectionField(eager=false)
	private Collection<TestItem> testItems;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getGID() {
		return GID;
	}

	public void setGID(String gID) {
		GID = gID;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	/**
	 * Copying into a new ArrayList iterates the collection, so for a loaded paper this runs the
	 * query. Changes to the returned list do not reach the stored collection.
	 */
	public List<GalleyModel> getGalleyModels() {
		return new ArrayList<GalleyModel>(galleyModels);
	}

	/**
	 * Stores the given list itself as the collection field.
	 */
	public void setGalleyModels(List<GalleyModel> galleyModels) {
		this.galleyModels = galleyModels;
	}

	public List<DisplayChoice> getDisplayChoices() {
		return new ArrayList<DisplayChoice>(displayChoices);
	}

	public void setDisplayChoices(List<DisplayChoice> displayChoices) {
		this.displayChoices = displayChoices;
	}

	public List<TestItem> getTestItems() {
		return new ArrayList<TestItem>(testItems);
	}

	public void setTestItems(List<TestItem> testItems) {
		this.testItems = testItems;
	}	
}
