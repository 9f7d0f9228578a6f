/*
 * Tests IndexWrapper on a fresh index in a temporary folder for each test. newIndex adds and
 * commits three documents, and search runs getQuery results through a collector to gather stored
 * paths. The tests cover deleting by file id and by path, document counts before and after
 * optimize, writer locking and open modes, and the command-line driver's output.
 */
package com.elvenex.lucene;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocCollector;
import org.apache.lucene.store.LockObtainFailedException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexWrapperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private IndexWrapper newIndex() throws Exception {
		// Passing true starts an empty index, as the purge at the end of openModesReadersAndClose
		// shows.
		IndexWrapper index = new IndexWrapper(folder.newFolder().getPath(), true);
		index.addDocument("/a.txt", "10", "100", "red apple", "1");
		// File id "10" lets the delete test check that id "1" does not match it as a prefix.
		index.addDocument("/b.txt", "20", "200", "green pear", "10");
		index.addDocument("/c.txt", "30", "300", "yellow banana apple", "2");
		index.commit();
		return index;
	}

	private Set<String> search(IndexWrapper index, String[] values, String[] fields) throws Exception {
		// Ten hits is more than the three documents, so no match is cut off.
		TopDocCollector hits = index.getHitCollector(10);
		IndexSearcher searcher = index.getIndexSearcher();
		searcher.search(index.getQuery(values, fields), hits);
		Set<String> paths = new HashSet<>();
		for (ScoreDoc hit : hits.topDocs().scoreDocs) {
			// Contents are searchable but not stored, so only the path comes back from a hit.
			assertNull(searcher.doc(hit.doc).get("contents"));
			paths.add(searcher.doc(hit.doc).get("path"));
		}
		searcher.close();
		return paths;
	}

	private static Set<String> paths(String... paths) {
		return new HashSet<>(Arrays.asList(paths));
	}

	@Test
	public void searchReturnsStoredPathsOfMatchingDocuments() throws Exception {
		IndexWrapper index = newIndex();
		assertEquals(paths("/a.txt", "/c.txt"), search(index, new String[] {"apple"}, new String[] {"contents"}));
		// Values pair with fields by position; b.txt matches through pear and c.txt through file
		// id 2, so either clause is enough to match.
		assertEquals(paths("/b.txt", "/c.txt"), search(index, new String[] {"pear", "2"}, new String[] {"contents", "fileid"}));
		index.close();
	}

	@Test
	public void deleteByFileIDRemovesOnlyExactIdAndCountsFollow() throws Exception {
		IndexWrapper index = newIndex();
		index.deleteByFileID("1");
		index.commit();
		assertEquals(paths("/c.txt"), search(index, new String[] {"apple"}, new String[] {"contents"}));
		// numDocs drops the deleted document at once, while maxDoc still counts its slot until
		// optimize merges it away.
		assertEquals(2, index.numDocs());
		assertEquals(3, index.maxDoc());
		index.optimize();
		assertEquals(2, index.maxDoc());
		index.close();
	}

	@Test
	public void deleteDocumentMatchesExactPath() throws Exception {
		IndexWrapper index = newIndex();
		index.deleteDocument("/a.txt", "path");
		index.commit();
		assertEquals(paths("/c.txt"), search(index, new String[] {"apple"}, new String[] {"contents"}));
		index.close();
	}

	@Test
	public void openModesReadersAndClose() throws Exception {
		IndexWrapper index = newIndex();
		String dir = index.getIndexDirectory();
		try {
			// The first wrapper still holds the write lock, so a second writer on the same
			// directory must fail.
			new IndexWrapper(dir, false);
			fail("second writer opened while the first holds the index");
		} catch (LockObtainFailedException expected) {
		}
		index.close();

		IndexWrapper append = new IndexWrapper(dir);
		// The directory-only constructor opens no writer until getIndexWriter(false) opens one in
		// append mode.
		assertNull(append.writer);
		append.getIndexWriter(false);
		append.addDocument("/d.txt", "40", "400", "plum", "3");
		// The reader does not see the uncommitted plum document: three before commit, four after.
		assertEquals(3, append.getIndexReader().numDocs());
		append.commit();
		assertEquals(4, append.getIndexReader().numDocs());
		append.close();

		IndexWrapper purged = new IndexWrapper(dir, true);
		assertEquals(0, purged.numDocs());
		purged.close();
	}

	@Test
	public void driverPrintsMatchingPathsThenCount() throws Exception {
		File a = folder.newFile("a.txt");
		File b = folder.newFile("b.txt");
		Files.write(a.toPath(), "the quick fox".getBytes());
		Files.write(b.toPath(), "a lazy dog".getBytes());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// main writes to System.out, which is captured here and restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			IndexWrapper.main(new String[] {folder.newFolder().getPath(), "fox", a.getPath(), b.getPath()});
		} finally {
			System.setOut(stdout);
		}
		String n = System.lineSeparator();
		// Only a.txt contains fox, yet the line after it reads 2, the number of files given to
		// main.
		assertEquals(a.getPath() + n + "2" + n, out.toString());
	}
}
