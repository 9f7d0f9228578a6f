/*
 * Wraps a Lucene file-system index around one IndexWriter, which backs adding, deleting, counting,
 * committing and closing, so it must be opened first by the purge-taking constructor or
 * getIndexWriter. Each document stores path, size, modified time and fileid as exact terms and
 * indexes contents analyzed but unstored. Searches use a fresh IndexSearcher on the directory,
 * which sees only committed changes, and queries are parsed with the same StandardAnalyzer used
 * for writing.
 */
package com.elvenex.lucene;

import java.io.IOException;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.LockObtainFailedException;

public class IndexWrapper {
	public IndexWriter writer;
	public IndexReader reader;
	public String indexdirectory = "";
	public Directory directory;
	
	/**
	 *  Index test driver: IndexWrapper <index directory> <word> <file>...
	 *  Indexes the files, prints the path of each one whose contents hold the word, then the number of files indexed.
	 */
	public static void main(String[] args) throws Exception {
		// Purge true opens the writer in create mode, wiping any index already in the directory.
		IndexWrapper index = new IndexWrapper(args[0], true);
		for (int i = 2; i < args.length; i++) {
			java.io.File file = new java.io.File(args[i]);
			String content = new String(java.nio.file.Files.readAllBytes(file.toPath()));
			// The fileid is the file's position among the file arguments, so the first file gets
			// "0"; new String decodes with the platform default charset.
			index.addDocument(file.getPath(), String.valueOf(file.length()), String.valueOf(file.lastModified()), content, String.valueOf(i - 2));
		}
		// Without this commit the searcher opened below would not see the new documents.
		index.commit();
		
		String[] values = {args[1]};
		String[] fields = {"contents"};
		// args.length exceeds the file count by two, so the collector can hold a hit for every
		// file.
		org.apache.lucene.search.TopDocCollector hits = index.getHitCollector(args.length);
		IndexSearcher searcher = index.getIndexSearcher();
		searcher.search(index.getQuery(values, fields), hits);
		org.apache.lucene.search.ScoreDoc[] docs = hits.topDocs().scoreDocs;
		for (int i = 0; i < docs.length; i++) {
			System.out.println(searcher.doc(docs[i].doc).get("path"));
		}
		searcher.close();
		
		System.out.println(index.numDocs());
		index.close();
	}
	
	public IndexWrapper(String indexdirectory, boolean purge) 
	throws CorruptIndexException, LockObtainFailedException, IOException {		
		setIndexDirectory(indexdirectory);
		getIndexWriter(purge);
	}
	
	/**
	 * Leaves writer null; call getIndexWriter before any method that uses it.
	 */
	public IndexWrapper(String indexdirectory) {
		setIndexDirectory(indexdirectory);
	}	
				
	public void setIndexDirectory(String indexdirectory) {
		this.indexdirectory = indexdirectory;
	}
	
	public org.apache.lucene.search.TopDocCollector getHitCollector(int max) {
		return new org.apache.lucene.search.TopDocCollector(max);
	}
	
	/**
	 * Each values[i] is parsed against field[i], and the clauses are combined into one query.
	 */
	public Query getQuery(String[] values, String[] field) throws ParseException {
		return MultiFieldQueryParser.parse(values, field, new StandardAnalyzer());
	}
	
	/**
	 * The id must match the stored value of the idType field exactly, as in deleteByFileID.
	 */
	public void deleteDocument(String id, String idType) throws ParseException, CorruptIndexException, IOException {
			
		// The term is not analyzed, which is why exact matching fits the unanalyzed fileid field.
		Query q = new org.apache.lucene.search.TermQuery(new Term(idType, id));
		writer.deleteDocuments(q);	
	}
	
	public String getIndexDirectory() {
		return this.indexdirectory;
	}
	
	public Directory getDirectory() throws IOException {
		return FSDirectory.getDirectory(getIndexDirectory());
	}
	
	
	public IndexReader getIndexReader() throws CorruptIndexException, IOException {
		reader = IndexReader.open(getIndexDirectory());
		return reader;
	}
	
	public IndexWriter getIndexWriter(boolean purge)
	throws CorruptIndexException, LockObtainFailedException, IOException {
		
		// LIMITED caps each field at Lucene's default of 10,000 terms, so text past that in long
		// files is not searchable.
		writer = new IndexWriter(getIndexDirectory(), new StandardAnalyzer(), purge, org.apache.lucene.index.IndexWriter.MaxFieldLength.LIMITED);
		
		return writer;
		
	}
	
	
	public void deleteByFileID(String fileid)
	throws CorruptIndexException, IOException {
		
		// Deletions stay buffered in the writer until commit or close.
		writer.deleteDocuments(new Term("fileid", fileid)); 
	}
	
	public Term getDeleteTerm(String fileid) {
		return new Term("fileid", fileid);
	}
	
	public void close() throws CorruptIndexException, IOException {
		writer.close();
	}
	
	
	public void optimize() throws CorruptIndexException, IOException {
		writer.optimize();
	}
	
	public int maxDoc() {
		// maxDoc still counts deleted documents not yet merged away while numDocs leaves them out,
		// so after deletes maxDoc can exceed numDocs.
		return writer.maxDoc();
	}
	
	public int numDocs() throws IOException {
		return writer.numDocs();
	}
	
	/**
	 * commit outstanding index changes
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public void commit() throws CorruptIndexException, IOException {
		writer.commit();
	}
	
	/**
	 * returns an index searcher
	 * @return IndexSearcher
	 * @throws CorruptIndexException
	 * @throws IOException
	 */
	public IndexSearcher getIndexSearcher() throws CorruptIndexException, IOException {
		// The searcher reads the last committed state; changes made after it opens stay unseen
		// until a new searcher is made.
		return new IndexSearcher(getDirectory());
	}
	public void addDocument(String path, String size, String modified, String content, String fileid) 
	throws CorruptIndexException, IOException {
		Document doc = new Document();
		// NOT_ANALYZED keeps the whole value as one term, so path, size, modified and fileid match
		// only exactly.
		doc.add(new Field("path", path, org.apache.lucene.document.Field.Store.YES, org.apache.lucene.document.Field.Index.NOT_ANALYZED));
		doc.add(new Field("size", size, org.apache.lucene.document.Field.Store.YES, org.apache.lucene.document.Field.Index.NOT_ANALYZED));
		doc.add(new Field("modified", modified, org.apache.lucene.document.Field.Store.YES, org.apache.lucene.document.Field.Index.NOT_ANALYZED));
		doc.add(new Field("fileid", fileid, org.apache.lucene.document.Field.Store.YES, org.apache.lucene.document.Field.Index.NOT_ANALYZED));
		// Contents are tokenized for searching but not stored, so hits can return only the other
		// fields.
		doc.add(new Field("contents", content, org.apache.lucene.document.Field.Store.NO, org.apache.lucene.document.Field.Index.ANALYZED));
		
		writer.addDocument(doc);
	}
}
