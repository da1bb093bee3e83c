/*
 * Builds a small OO model through the writable repository's add and close calls, then exercises
 * three parts of the library on it. These are the traverser with a reflective proxy as listener,
 * attribute refactoring into imports, and constraint validation against a group read from the
 * class path. Each add of a class, enum or enum type is closed by its matching close call in
 * nesting order. Each test calls createModel for its own fresh repository.
 */
package torvatra.model.oo.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import torvatra.logger.SimpleLogInformation;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.constraint.ConstraintGroup;
import torvatra.model.oo.impl.base.ConstraintImpl;
import torvatra.model.oo.impl.base.DeclarationTypeImpl;
import torvatra.model.oo.impl.base.ModifiersImpl;
import torvatra.model.oo.impl.base.StatementImpl;
import torvatra.model.oo.impl.constraint.ConstraintGroupDAO;
import torvatra.model.oo.impl.constraint.ConstraintValidatorImpl;
import torvatra.model.oo.traversemodel.IOOModelTraverserListener;
import torvatra.model.oo.traversemodel.OOModelTraverser;
import torvatra.model.oo.util.ModelRefactoring;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.parser.language.oo.java.JavaModifier;
import torvatra.validation.ValidationType;

/**
 * The OO model library: a model built by add and close calls, traversed, refactored, and checked
 * against a constraint file from the class path.
 */
public class OOModelLibraryTest
{
  private final SimpleLogInformation logInfo = new SimpleLogInformation("test");

  private IWritableOOModelRepository createModel()
  {
    IWritableOOModelRepository rep = new WritableOOModelRepositoryImpl(logInfo, new ModelInformationImpl("shop", ModelType.OO), ".java");
    rep.addPackage("shop", null);
    // Order.java is added with its file suffix and State without one; the traversal test expects
    // both under the full names shop.Order and shop.State.
    rep.addCompilationUnit("Order.java", null, null);
    rep.addClass("Order", null, null, new ModifiersImpl(JavaModifier.PUBLIC), null, 1);
    rep.addAttribute("created", null, new DeclarationTypeImpl("java.util.Date"), new ModifiersImpl(JavaModifier.PRIVATE), null, 2);
    rep.closeClass();
    rep.addCompilationUnit("State", null, null);
    rep.addEnum("State", null, null, new ModifiersImpl(JavaModifier.PUBLIC), null, 3);
    rep.addEnumType("OPEN", null, null, null, null, 4);
    rep.closeEnumType();
    rep.closeEnum();
    return rep;
  }

  /**
   * The model built by add and close calls is visited by the traverser; the listener sees both
   * compilation units, and the unit name lost its file suffix.
   */
  @Test
  @SuppressWarnings("unchecked")
  public void testBuildAndTraverse()
  {
    IWritableOOModelRepository rep = createModel();
    assertNotNull(rep.getClass("shop.Order"));
    assertEquals("OPEN", rep.getEnum("shop.State").getEnumTypes().get(0).getName());

    final List<String> visited = new ArrayList<String>();
    // A dynamic proxy acts as the listener so that only visitPackages needs code. Every other
    // callback returns false if it returns boolean, and null otherwise.
    IOOModelTraverserListener<IOOModelRepository> listener = (IOOModelTraverserListener<IOOModelRepository>) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] { IOOModelTraverserListener.class }, (proxy, method, args) -> {
        if ("visitPackages".equals(method.getName()))
        {
          // The seventh argument of visitPackages is cast to the set of packages; the cast fails
          // if that position holds something else.
          for (IPackage p : (Set<IPackage>) args[6])
          {
            p.getCompilationUnits().forEach(u -> visited.add(u.getFullQualifiedName()));
          }
          return Boolean.TRUE;
        }
        return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
      });
    OOModelTraverser traverser = new OOModelTraverser();
    traverser.add(listener);
    assertTrue(traverser.traverse(logInfo, null, null, null, null, rep, new ModelTransformationResult(logInfo)));
    assertEquals("[shop.Order, shop.State]", visited.toString());
  }

  /**
   * A full qualified attribute type becomes its simple name and an import of the unit; a name
   * that is already imported from another package stays full qualified.
   */
  @Test
  public void testRefactoring()
  {
    IWritableOOModelRepository rep = createModel();
    IAttribute created = rep.getClass("shop.Order").getAttribute("created");
    // The refactoring is expected to shorten java.util.Date to Date and to record an import in the
    // unit, keyed by the full name.
    ModelRefactoring.getInstance().refactoringAttribute(logInfo, rep.getCompilationUnit("shop.Order"), created);
    assertEquals("Date", created.getType().getType());
    assertNotNull(rep.getCompilationUnit("shop.Order").getImports().get("java.util.Date"));

    // java.sql.Date would clash with the simple name Date that is already imported from java.util,
    // so its type must stay full qualified.
    IAttribute other = rep.getClass("shop.Order").addAttribute(new AttributeImpl("sqlDate", "java.sql.Date", null, null, null));
    ModelRefactoring.getInstance().refactoringAttribute(logInfo, rep.getCompilationUnit("shop.Order"), other);
    assertEquals("java.sql.Date", other.getType().getType());
  }

  /**
   * The constraint file is read from the class path; an enum constraint with valid parameters is
   * valid, a parameter not starting with a letter is not.
   */
  @Test
  public void testConstraints() throws Exception
  {
    // The loop keeps the last group named orderConstraints. If there is none, group stays null and
    // the next assertion prints all the groups read.
    List<ConstraintGroup> groups = new ConstraintGroupDAO().readListFromClasspath();
    ConstraintGroup group = null;
    for (ConstraintGroup g : groups)
    {
      group = "orderConstraints".equals(g.getConstraintGroupName()) ? g : group;
    }
    assertNotNull(groups.toString(), group);
    assertEquals("stateOpen", group.getConstraintItemList().get(0).getConstraintItemName());

    IEnum state = createModel().getEnum("shop.State");
    IConstraint constraint = new ConstraintImpl(group.getConstraintItemList().get(0).getConstraintItemName());
    // Each comma-separated parameter here begins with a letter, so the enum constraint validates
    // as VALID.
    constraint.setConstraintStatement(new StatementImpl("open, closed", constraint));
    assertEquals(ValidationType.VALID, new ConstraintValidatorImpl<IEnum>().validate(constraint, state).getValidationType());

    // The same constraint object is reused with only its statement replaced; 2closed starts with a
    // digit, so the result is INVALID.
    constraint.setConstraintStatement(new StatementImpl("open, 2closed", constraint));
    assertEquals(ValidationType.INVALID, new ConstraintValidatorImpl<IEnum>().validate(constraint, state).getValidationType());
  }
}
