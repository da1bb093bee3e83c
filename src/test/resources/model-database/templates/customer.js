// Rendered by the script plug-in for each entity tagged @generator; the last value is the output.
var text = "Table " + table.getSchemaDotName() + ":";
var attributes = table.getAttributes();
for (var i = 0; i < attributes.size(); i++) {
  text += " " + attributes.get(i).getName();
}
text;
