/*
 * Builds a tree of catalog statistics. Each node has an id, a title, six Integer counters and an
 * optional list of child nodes of the same type. The counters start at 0, while hasChildren and
 * children start null. Nothing here keeps hasChildren in step with children or sums child counters
 * into a parent, so whoever builds the tree must fill them. Equality follows id alone.
 */
package com.mivevan.pelvelix.api.infos;

import java.util.List;

public class StatCatalogInfo {
    //目录ID
    private Long id;
    //目录名称
    private String title;

    //总条数
    private Integer totalCount = 0;

    //客观题目数
    private Integer objectiveCount = 0;

    //已完成数
    private Integer doneCount = 0;

    //已完成客观题目
	private Integer doneObjectiveCount = 0;

    //完成的客观题正确数
	private Integer doneObjectiveCorrectCount = 0;

	//完成的主观题正确数
	private Integer doneSubjectiveCorrectCount = 0;


    //是否有子级
    private Boolean hasChildren;

    /**
     * Children are held in a list of the same class, so a node's toString prints its whole
     * subtree. A node added as its own descendant would make toString recurse until the stack
     * overflows.
     */
    private List<StatCatalogInfo> children;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    /**
     * Setters accept null, which replaces the 0 default. The getter then returns null, and
     * unboxing it in a caller throws NullPointerException.
     */
    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getObjectiveCount() {
        return objectiveCount;
    }

    public void setObjectiveCount(Integer objectiveCount) {
        this.objectiveCount = objectiveCount;
    }

    public Integer getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(Integer doneCount) {
        this.doneCount = doneCount;
    }

    public Integer getDoneObjectiveCount() {
        return doneObjectiveCount;
    }

    public void setDoneObjectiveCount(Integer doneObjectiveCount) {
        this.doneObjectiveCount = doneObjectiveCount;
    }

    public Integer getDoneObjectiveCorrectCount() {
        return doneObjectiveCorrectCount;
    }

    public void setDoneObjectiveCorrectCount(Integer doneObjectiveCorrectCount) {
        this.doneObjectiveCorrectCount = doneObjectiveCorrectCount;
    }

    public Integer getDoneSubjectiveCorrectCount() {
        return doneSubjectiveCorrectCount;
    }

    public void setDoneSubjectiveCorrectCount(Integer doneSubjectiveCorrectCount) {
        this.doneSubjectiveCorrectCount = doneSubjectiveCorrectCount;
    }

    public Boolean getHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(Boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public List<StatCatalogInfo> getChildren() {
        return children;
    }

    public void setChildren(List<StatCatalogInfo> children) {
        this.children = children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StatCatalogInfo that = (StatCatalogInfo) o;

        // Only id is compared, so two nodes for the same catalog are equal even when their counts
        // differ. List.contains and remove on children therefore match nodes by id.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "StatCatalogInfo{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", totalCount=" + totalCount +
                ", objectiveCount=" + objectiveCount +
                ", doneCount=" + doneCount +
                ", doneObjectiveCount=" + doneObjectiveCount +
                ", doneObjectiveCorrectCount=" + doneObjectiveCorrectCount +
                ", doneSubjectiveCorrectCount=" + doneSubjectiveCorrectCount +
                ", hasChildren=" + hasChildren +
                ", children=" + children +
                '}';
    }
}
