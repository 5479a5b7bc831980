/*
 * Static lookups on the hbss_recruscene entity through one shared helper. They return all scenes,
 * the scenes linked to one recruitment category, or the scenes for a list of ids. The private
 * constructor throws, so the class is used only through its static methods.
 */
package kd.tsc.tsrbd.business.domain.recruscene.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘场景服务
 */
public class RecruSceneService {

  private RecruSceneService() {
    throw new IllegalStateException("Utility class");
  }

  private static final HRBaseServiceHelper RECRU_SCENE_HELPER =
      new HRBaseServiceHelper("hbss_recruscene");

  /**
   * @return 招聘场景集合
   */
  public static DynamicObject[] getAllSceneId() {
    // A null filter array applies no condition, so every scene record is loaded.
    return RECRU_SCENE_HELPER.loadDynamicObjectArray(null);
  }

  /**
   * 通过招聘类别ID获取场景集合
   *
   * @param id 招聘类别ID
   * @return DynamicObject[]
   */
  public static DynamicObject[] getSceneById(long id) {
    // Filters on fbasedataid under recruitmentcategory, returning the scenes whose
    // recruitmentcategory refers to the given id.
    QFilter qFilter = new QFilter("recruitmentcategory.fbasedataid", "=", id);
    return RECRU_SCENE_HELPER.loadDynamicObjectArray(qFilter.toArray());
  }

  /**
   * 通过IDS获取场景集合
   *
   * @param recRuceneIds 场景ID集合
   * @return DynamicObject[]
   */
  public static DynamicObject[] getSceneByIds(List<Long> recRuceneIds) {
    // Matches by id membership, so ids in the list with no scene simply do not appear in the
    // result.
    QFilter qFilter = new QFilter("id", "in", recRuceneIds);
    return RECRU_SCENE_HELPER.loadDynamicObjectArray(qFilter.toArray());
  }
}
