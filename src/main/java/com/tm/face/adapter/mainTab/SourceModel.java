package com.tm.face.adapter.mainTab;

import com.tm.face.http.model.SoursModelAll;

/**
 * One material of the paged material list (byMaterialList); it has the same JSON as a material
 * of the catalogue.
 */
public class SourceModel extends SoursModelAll.ListBean.MterialListBean {
}
