package torvatra.model.database.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.cache.strategy.impl.map.TimeoutCacheImpl;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.IndexMatch;
import torvatra.model.database.IndexResolver;
import torvatra.model.database.ResolvedIndex;

/**
 * Implementation to resolve an index match.
 * <p>
 */
public class IndexResolverImpl implements IndexResolver, Serializable
{
    /** Serial id. */
    private static final long serialVersionUID = 2031723189284035559L;

    /**
     * Resolved indexes are cached by the requested attribute list, so the same list asked again
     * within the timeout skips the search.
     */
    private TimeoutCacheImpl<List<IDBAttribute>, ResolvedIndex> indexAttributeCache = new TimeoutCacheImpl<List<IDBAttribute>, ResolvedIndex>();

    /**
     * Default constructor.
     * 
     * @param cacheTimeout The cache timeout of the index attribute cache.
     */
    public IndexResolverImpl(long cacheTimeout)
    {
        // Entries older than this timeout are no longer served from the cache.
        indexAttributeCache.setTimeout(cacheTimeout);
    }

    /**
     * {@inheritDoc}
     */
    public ResolvedIndex resolve(List<IIndex> indexList, List<IDBAttribute> attributes)
    {
        // check the cache
        ResolvedIndex res = indexAttributeCache.get(attributes);
        if (res != null)
        {
            // A cached answer is returned without looking at indexList, so a changed index list is
            // not seen until the entry times out.
            return res;
        }

        // get all possible indices
        List<ResolvedIndex> result = new ArrayList<ResolvedIndex>();
        for (IIndex idx : indexList)
        {
            // Every index gets a match value; a null match means the index does not cover the
            // attributes.
            result.add(new ResolvedIndex(idx, compareIndex(idx.getName(), idx.getIndexColumns(), attributes)));
        }

        // choose from all possible indices the best solution
        res = chooseBestCase(result);

        // add to cache and return the found index
        indexAttributeCache.put(attributes, res);
        return res;
    }

    /**
     * {@inheritDoc}
     */
    public IndexResolverImpl clone()
    {
        try
        {
            IndexResolverImpl r = (IndexResolverImpl) super.clone();
            // The cache is cloned so the copy and the original do not share cached entries.
            r.indexAttributeCache = (TimeoutCacheImpl<List<IDBAttribute>, ResolvedIndex>) indexAttributeCache.clone();
            return r;
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    /**
     * Compares an index with the given attribute list.
     * 
     * @param indexName The index name.
     * @param indexAttributes The index attribute list.
     * @param attributes The attribute list that should be part of the index.
     * @return Returns the index check of the current index list.
     */
    private IndexMatch compareIndex(String indexName, List<IIndexColumn> indexAttributes, List<IDBAttribute> attributes)
    {
        int indexSize = indexAttributes.size();
        int attrNamesSize = attributes.size();
        // Only the common prefix of both lists is checked; when it matches in full the index
        // counts as exact, even if either list is longer.
        for (int i = 0; i < indexSize && i < attrNamesSize; i++)
        {
            IIndexColumn indexAttr = indexAttributes.get(i);
            IDBAttribute attr = attributes.get(i);

            String name = attr.getName();
            // Column and attribute names are compared without regard to case.
            if (name.equalsIgnoreCase(indexAttr.getName()))
            {
                continue;
            }

            // the first attribute differs from the first index attribute
            if (i == 0)
            {
                // the index attribute is not contained in the attribute list
                if (!containsIndex(indexAttr.getName(), attributes))
                {
                    return null;
                }

                // index not possible because of bad index order.
                // .. index could exists but will not work
                return IndexMatch.BAD_INDEX;
            }

            // compare the sublist of the given attributes
            IndexMatch r = compareIndex(indexName, indexAttributes.subList(i, indexSize), attributes.subList(i + 1,
                            attrNamesSize));
            if (IndexMatch.INDEX_EXISTS.equals(r) || IndexMatch.EXACT_INDEX.equals(r))
            {
                // non exact index but the same e.g.
                // indexattr: [a, b, c, d]
                // attr: [b, a, c, d]
                //
                // or bad index order:
                // index attr: [a, b, d, c]
                // attr: [a, b, c, d]
                return IndexMatch.BAD_INDEX;
            }
            // Any other outcome of the tail comparison still counts as a usable existing index.
            return IndexMatch.INDEX_EXISTS;
        }
        return IndexMatch.EXACT_INDEX;
    }

    /**
     * Checks if the given index attribute is contained in the given attribute list.
     * 
     * @param indexAttr The index name.
     * @param attributes The attribute list.
     * @return Returns true if the given attribute list contains the index attribute.
     */
    private boolean containsIndex(String indexAttr, List<IDBAttribute> attributes)
    {
        for (IDBAttribute attr : attributes)
        {
            if (attr.getName().equalsIgnoreCase(indexAttr))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves one resolved index out of multiple resolved indices.
     * 
     * @param indexResult The list of resolved indices.
     * @return Returns the best matching resolved index or null if no index matches.
     */
    private ResolvedIndex chooseBestCase(List<ResolvedIndex> indexResult)
    {
        ResolvedIndex bestIndex = null;
        for (ResolvedIndex resolvedIdx : indexResult)
        {
            // The first candidate, or any candidate while the current best has no columns or the
            // current best has no match, replaces the best one.
            if (bestIndex == null || bestIndex.getIndex() == null || bestIndex.getIndex().getIndexColumns() == null
                            || bestIndex.getIndex().getIndexColumns().size() == 0 || bestIndex.getIndexMatch() == null)
            {
                // check of best index
                bestIndex = resolvedIdx;
            }
            else
            {
                // Ranking order is exact index, then existing index, then bad index.
                if (IndexMatch.EXACT_INDEX.equals(resolvedIdx.getIndexMatch()))
                {
                    // preferred is an exact index
                    if (IndexMatch.EXACT_INDEX.equals(bestIndex.getIndexMatch()))
                    {
                        // Among exact indexes the one with fewer columns wins; on a tie the
                        // earlier one is kept.
                        if (resolvedIdx.getIndex().getIndexColumns().size() < bestIndex.getIndex().getIndexColumns().size())
                        {
                            // preferred index, because less attributes
                            bestIndex = resolvedIdx;
                        }
                    }
                    else
                    {
                        // preferred index, because best index
                        bestIndex = resolvedIdx;
                    }
                }
                else
                {
                    if (IndexMatch.INDEX_EXISTS.equals(resolvedIdx.getIndexMatch()))
                    {
                        // exists is only taken if no exact index was found
                        if (!IndexMatch.EXACT_INDEX.equals(bestIndex.getIndexMatch()))
                        {
                            // Among existing indexes the one with more columns wins; on a tie the
                            // earlier one is kept.
                            if (resolvedIdx.getIndex().getIndexColumns().size() > bestIndex.getIndex().getIndexColumns().size())
                            {
                                bestIndex = resolvedIdx;
                            }
                        }
                    }
                    else
                    {
                        if (IndexMatch.BAD_INDEX.equals(resolvedIdx.getIndexMatch()))
                        {
                            // bad index: only taken if no exists or exact index was found
                            if (!IndexMatch.INDEX_EXISTS.equals(bestIndex.getIndexMatch())
                                            && !IndexMatch.EXACT_INDEX.equals(bestIndex.getIndexMatch()))
                            {
                                // Among bad indexes the one with more columns wins, and only while
                                // no better kind has been chosen.
                                if (resolvedIdx.getIndex().getIndexColumns().size() > bestIndex.getIndex().getIndexColumns().size())
                                {
                                    bestIndex = resolvedIdx;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Null only when indexList is empty; otherwise some candidate is returned, possibly one
        // with a null match.
        return bestIndex;
    }
}
