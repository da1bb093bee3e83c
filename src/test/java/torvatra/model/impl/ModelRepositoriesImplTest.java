package torvatra.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Date;

import org.junit.Test;

import torvatra.model.IModelVersion;
import torvatra.model.ModelType;
import torvatra.util.version.Version;

/**
 * Tests the repository container: repositories held by name, model type and version.
 */
public class ModelRepositoriesImplTest
{
  /**
   * Creates a repository of the model file "model.zip".
   */
  private static FileModelRepository<String> repository(ModelType type, int major)
  {
    // Only the major number differs, so every repository shares the name "model" and the file
    // "model.zip".
    IModelVersion version = new ModelVersionImpl(new Version(major, 0, 0), null, new Date(), null, null);
    return new FileModelRepository<String>(new ModelInformationImpl("model", "model.zip", null, "me", null, new Date(), new Date(), type, version));
  }

  /**
   * Job 3: the latest or a requested version of a named model of a type is found; other types stay
   * apart.
   */
  @Test
  public void holdsRepositoriesByNameTypeAndVersion()
  {
    FileModelRepository<String> sql1 = repository(ModelType.PLSQL, 1);
    FileModelRepository<String> sql2 = repository(ModelType.PLSQL, 2);
    FileModelRepository<String> db = repository(ModelType.DB, 1);
    ModelRepositoriesImpl reps = new ModelRepositoriesImpl();
    // Version 2 is added before version 1, so the latest lookup cannot depend on insertion order.
    reps.addModelRepository(sql2);
    reps.addModelRepository(sql1);
    reps.addModelRepository(db);

    // A null version asks for the highest version of that name and type, here 2.
    assertSame(sql2, reps.getModelRepository("model.zip", ModelType.PLSQL, null));
    assertSame(sql1, reps.getModelRepository("model.zip", ModelType.PLSQL, new ModelVersionImpl(new Version(1, 0, 0), null, null, null, null)));
    // A null file name still finds the only DB repository.
    assertSame(db, reps.getModelRepository(null, ModelType.DB, null));
    assertEquals(2, reps.getModelVersions("model.zip", ModelType.PLSQL).size());
    // Every version of every type is counted: two PLSQL and one DB.
    assertEquals(3, reps.getRepositories().size());
    assertNull(reps.getModelRepository("other.zip", ModelType.PLSQL, null));
  }
}
