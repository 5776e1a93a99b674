/*
 * Orders documents by the index of their type in the applicant's doc-set types, re-sorted so
 * preferred types lead. Preferred values are stepsOutsideVideoId when videoIdent is on and that
 * list is non-null, otherwise every doc-set type value.
 */
package com.ixrevan.sns.core.data.model

internal class DocumentTypeComparator(
    private val applicant: Applicant
) : Comparator<Document> {

    // Types whose value is in the preferred list come first
    class PreferredFirstComparator(private val preferred: List<String>) : Comparator<DocumentType> {

        /**
         * compareValues puts false before true, so a listed value comes first; ties return 0 and
         * the stable sort keeps doc-set order.
         */
        override fun compare(first: DocumentType, second: DocumentType) =
            compareValues(preferred.contains(first.value) == false, preferred.contains(second.value) == false)
    }

    private val documentTypes = applicant.requiredIdDocs.docSets.let { docSets ->
        val preferred =
            docSets.map { it.idDocSetType.value }.let {
                (if (applicant.requiredIdDocs.videoIdent) applicant.requiredIdDocs.stepsOutsideVideoId else null) ?: it
            }
        docSets.map { it.idDocSetType }
            .sortedWith(PreferredFirstComparator(preferred = preferred))
    }

    override fun compare(document1: Document?, document2: Document?): Int {
        val pos1 = document1?.let {
            documentTypes.indexOf(it.type)
        } ?: -1
        val pos2 = document2?.let {
            documentTypes.indexOf(it.type)
        } ?: -1
        // A null document or unlisted type gets -1 and sorts first; positions 2 and 0 give 2.
        return pos1 - pos2
    }

}
