package com.pelvelix.model;

/**
 * One content item of a draft question's explanation (table explainInfo); myid is the rowid. Its
 * fields are those of a body item.
 */
public class MyQuExplainInfo extends MyQuBodyInfo {
}
